// Stand-in for the Storm ORM (not served by any registry): the database pragma settings and their builder.
package ru.noties.storm;

public class Pragma {

    public enum ForeignKeys { ON, OFF }

    final ForeignKeys foreignKeys;

    Pragma(ForeignKeys foreignKeys) {
        this.foreignKeys = foreignKeys;
    }

    public static class Builder {

        private ForeignKeys foreignKeys = ForeignKeys.OFF;

        public Builder setForeignKeys(ForeignKeys foreignKeys) {
            this.foreignKeys = foreignKeys;
            return this;
        }

        public Pragma build() {
            return new Pragma(foreignKeys);
        }
    }
}
