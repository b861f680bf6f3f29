// Stand-in for AirbridgeCallback of the attribution SDK (io.airbridge:sdk-android, not served).
// Java, so that onSuccess takes the platform type the project's callers hand it (T or T?).
package co.ab180.airbridge;

public interface AirbridgeCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable throwable);

    void onComplete();
}
