// Hands the name the app imports, loopj.android.http.BinaryHttpResponseHandler, on to the served
// android-async-http 1.4.8 class of the same name (com.loopj.android.http), which does the work.
package loopj.android.http;

public abstract class BinaryHttpResponseHandler extends com.loopj.android.http.BinaryHttpResponseHandler {

	public BinaryHttpResponseHandler(String[] allowedContentTypes) {
		super(allowedContentTypes);
	}
}
