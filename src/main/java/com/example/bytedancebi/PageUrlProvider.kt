package com.example.bytedancebi

interface PageUrlProvider {
    fun getPageUrl(): String?
}
