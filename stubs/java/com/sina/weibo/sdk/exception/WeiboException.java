// Stand-in for the Weibo SDK (the Weibo app cannot be had): a failed Weibo action.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
