package shared.onyx.command;

public interface Marker {
  // Marker interface, intentionally without methods
}
