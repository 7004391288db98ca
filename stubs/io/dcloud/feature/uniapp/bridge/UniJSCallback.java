// Stand-in for the uni-app host's JS callback (the host is not served): invoke answers once,
// invokeAndKeepAlive answers and keeps the callback for more answers.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
