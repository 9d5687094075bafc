package com.lansabex.flutter.android.wxapi

/** Where WeChat sends its pay answers: handled as WXEntryActivity does. */
class WXPayEntryActivity : WXEntryActivity()
