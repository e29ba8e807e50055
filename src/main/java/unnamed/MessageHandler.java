package unnamed;

public interface MessageHandler {
}
