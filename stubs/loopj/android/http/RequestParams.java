// Hands the name the app imports, loopj.android.http.RequestParams, on to the served
// android-async-http 1.4.8 class of the same name (com.loopj.android.http), which does the work.
package loopj.android.http;

public class RequestParams extends com.loopj.android.http.RequestParams {
}
