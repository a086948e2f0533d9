// Stand-in for the Baidu search SDK (a remote search service, not served by any registry): the
// search that suggests places as a text is typed. The app only declares a field of this type and
// calls nothing on it.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {
}
