package io.presage.action;

public interface Executable {
    /**
     * A unit of work with no input and no result.
     */
    void execute();
}
