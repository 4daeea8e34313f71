/*
 * Stand-in for JPush's Android SDK: hears how setting the alias and tags went (0: set).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
