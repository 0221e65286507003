package com.example.bytedancebi.ad

interface AdPlatNameProvider
