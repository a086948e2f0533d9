// Hands the name the app imports, loopj.android.http.AsyncHttpResponseHandler, on to the served
// android-async-http 1.4.8 class of the same name (com.loopj.android.http), which does the work.
package loopj.android.http;

public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {
}
