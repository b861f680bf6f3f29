package app.core;

public interface Lifecycle {

    public void start();

    public void stop();
}
