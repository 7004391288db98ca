package com.fl.saas.common.util.feature;

/**
 * A value that may be absent (null).
 */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> ofNullable(T value) {
        return new Optional<>(value);
    }

    /**
     * Empty when this is empty or the mapper gives null.
     */
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        if (value == null) {
            return new Optional<>(null);
        }
        return new Optional<>(mapper.apply(value));
    }

    public T orElse(T other) {
        return value != null ? value : other;
    }

    public T orElseGet(Supplier<? extends T> other) {
        return value != null ? value : other.get();
    }

    public void ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
    }
}
