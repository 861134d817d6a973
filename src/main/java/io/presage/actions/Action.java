package io.presage.actions;

/** An action that an ActionDispatcher starts and that tells it when it has finished. */
public interface Action {
    String getType();

    void setListener(ActionDispatcher listener);

    void setIds(String requestId, String sessionId);

    void setPlacement(String format, String slot, String zone);

    /**
     * ActionDispatcher calls setListener before this, so the listener is set by then.
     */
    void execute();
}
