package app.premium;

/** A premium event that ActivityHook.handleEvent hands on; callers may pass an empty one. */
public interface Event {
}
