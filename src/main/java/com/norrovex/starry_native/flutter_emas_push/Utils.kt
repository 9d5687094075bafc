package com.norrovex.starry_native.flutter_emas_push

var env: String? = "release"
var g_domain = ""
