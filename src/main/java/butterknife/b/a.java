package butterknife.b;

/**
 * Singleton runnable that re-enables {@link b_2} clicks once the posted frame has run.
 */
public final class a implements Runnable {
    /**
     * Shared instance that b_2 posts; running it sets b_2.j back to true.
     */
    public static final a j = new a();

    @Override
    public final void run() {
        b_2.j = true;
    }

    private a() { }
}
