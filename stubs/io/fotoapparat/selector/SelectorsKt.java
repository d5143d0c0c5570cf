/*
 * Stand-in for Fotoapparat's selector combinators (fotoapparat 2.x is not served here): a
 * selector is a Kotlin function from the available values to the chosen one (null: none).
 */
package io.fotoapparat.selector;

import kotlin.jvm.functions.Function1;

public final class SelectorsKt {

    private SelectorsKt() {
    }

    /** Returns a selector that answers with the first of the given selectors that finds a value. */
    @SafeVarargs
    public static <T> Function1<Iterable<? extends T>, T> firstAvailable(
            final Function1<? super Iterable<? extends T>, ? extends T>... functions) {
        return new Function1<Iterable<? extends T>, T>() {
            @Override
            public T invoke(Iterable<? extends T> available) {
                for (Function1<? super Iterable<? extends T>, ? extends T> function : functions) {
                    T chosen = function.invoke(available);
                    if (chosen != null) {
                        return chosen;
                    }
                }
                return null;
            }
        };
    }

    /** Returns a selector that picks the first available value of the given class, or null. */
    static <T> Function1<Iterable<? extends T>, T> single(final Class<? extends T> wanted) {
        return new Function1<Iterable<? extends T>, T>() {
            @Override
            public T invoke(Iterable<? extends T> available) {
                if (available == null) {
                    return null;
                }
                for (T value : available) {
                    if (wanted.isInstance(value)) {
                        return value;
                    }
                }
                return null;
            }
        };
    }
}
