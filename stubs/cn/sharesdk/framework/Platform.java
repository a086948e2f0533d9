// Stand-in for ShareSDK (a social share service, not served by any registry): a platform shared
// to. None can be reached from here, so none is ever made.
package cn.sharesdk.framework;

public abstract class Platform {
}
