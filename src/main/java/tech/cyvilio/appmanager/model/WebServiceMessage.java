package tech.cyvilio.appmanager.model;

/**
 * The web server's state as WebService posts it through EventBus.
 */
public class WebServiceMessage {
    private boolean running = false;
    private String address = "";
    private int port;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
