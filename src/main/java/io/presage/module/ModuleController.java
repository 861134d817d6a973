package io.presage.module;

/** The host's side of a module: it shows what the module has loaded. */
public interface ModuleController {
    void show();
}
