package tech.cyvilio.appmanager.model;

/**
 * A command posted to WebService through EventBus, for example "get_status".
 */
public class WebServiceCommand {
    private String command;

    public WebServiceCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }
}
