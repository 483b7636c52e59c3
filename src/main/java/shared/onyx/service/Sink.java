package shared.onyx.service;

/**
 * Accepts the tokens that are passed.
 */
public interface Sink {
    
    /**
     * Accepts each token that is passed to the implementation.
     */
    void accept(Token token);
}
