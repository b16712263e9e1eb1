package net.zalvovan;

/**
 * The result that the net.zalvovan API hands to its listeners. It is the SDK's
 * {@link com.zalvovan.Result} under the name that the game's bridge uses.
 */
public class Result extends com.zalvovan.Result {

    public Result(int code, String message) {
        super(code, message);
    }
}
