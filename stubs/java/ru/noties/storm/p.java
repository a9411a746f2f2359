// Stand-in for the Storm ORM (not served by any registry): the database configuration and its builder.
package ru.noties.storm;

public class p {

    public enum b_2 { ON, OFF }

    final b_2 mode;

    p(b_2 mode) {
        this.mode = mode;
    }

    public static class a_2 {

        private b_2 mode = b_2.OFF;

        public a_2 a(b_2 mode) {
            this.mode = mode;
            return this;
        }

        public p a() {
            return new p(mode);
        }
    }
}
