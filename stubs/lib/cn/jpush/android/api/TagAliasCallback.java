// Stand-in for JPush's TagAliasCallback: the answer to JPushInterface.setTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

    /** pCode 0 is success; pTags are the tags now set. */
    void gotResult(int pCode, String pAlias, Set<String> pTags);
}
