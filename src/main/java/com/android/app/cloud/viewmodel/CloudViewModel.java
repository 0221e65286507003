/*
 * Empty AndroidViewModel that holds only the Application passed to its constructor.
 */
package com.android.app.cloud.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class CloudViewModel extends AndroidViewModel {

    public CloudViewModel(Application application) {
        super(application);
    }

}
