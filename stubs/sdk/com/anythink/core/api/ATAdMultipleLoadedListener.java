// Stand-in for the TopOn SDK multiple-load listener com.anythink.core.api.ATAdMultipleLoadedListener.
package com.anythink.core.api;

public interface ATAdMultipleLoadedListener {
}
