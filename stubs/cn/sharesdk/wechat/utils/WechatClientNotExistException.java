package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's error that no WeChat client is installed.
 */
public class WechatClientNotExistException extends Throwable {

    public WechatClientNotExistException() {
        super("微信客户端未安装");
    }
}
