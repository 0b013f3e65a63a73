package framework.transform;

/**
 * Turns content into other bytes under a secret (the face check's config data into its JSON).
 */
public interface Transformer {
    byte[] encode(String secret, byte[] content);
}
