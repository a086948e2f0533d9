// Stand-in for the JPush push service SDK (not served by any registry): the callback that
// JPushInterface.setAlias answers.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int code, String alias, Set<String> tags);
}
