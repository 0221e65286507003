package com.android.router.service;

import android.app.Application;

/** A module started at app start; implementations are found through java.util.ServiceLoader. */
public interface IServiceLoader {
    void init(Application application);
}
