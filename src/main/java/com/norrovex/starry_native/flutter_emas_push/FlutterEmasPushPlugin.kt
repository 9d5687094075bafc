package com.norrovex.starry_native.flutter_emas_push

var g_channelID = "123456"
var g_channelName = "default"
var g_account = ""
var g_phone = ""
