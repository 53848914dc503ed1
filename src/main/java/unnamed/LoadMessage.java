package unnamed;

/** A message that a {@link LoadListener} is updated with. */
public class LoadMessage {
}
