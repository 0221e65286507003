// Stand-in for the China Mobile SSO SDK's CustomInterface (com.cmic.sso.sdk), used only as a map value type here.
package com.cmic.sso.sdk.utils.rglistener;

public interface CustomInterface {
}
