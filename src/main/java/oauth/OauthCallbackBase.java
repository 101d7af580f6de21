/*
 * Abstract class that declares OauthCallback and leaves all its methods to subclasses.
 */
package oauth;

import com.baidu.oauth.sdkbqt.callback.OauthCallback;

public abstract class OauthCallbackBase implements OauthCallback {
}
