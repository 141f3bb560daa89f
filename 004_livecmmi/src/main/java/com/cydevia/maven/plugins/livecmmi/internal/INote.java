/*
 * Models a report note as text plus an integer code, with three concrete kinds that differ only in
 * code: 1 for IMPL, -1 for NOTIMPL and 0 for UNDEFINED. Each kind gets its text storage and
 * getText from AbstractNote. AbstractNote's second constructor adds a comma-separated list of
 * checked field names to the text.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

public interface INote {
    public int getCode();

    public String getText();

    abstract class AbstractNote {
        private final String myText;

        /**
         * Private, yet the nested classes can still call it because they share INote's top-level
         * scope; the text is stored as given, null included.
         */
        private AbstractNote(String aText) {
            myText = aText;
        }

        /**
         * Example: aText "Ok." with fields {"a","b"} gives "Ok. The following Fields were checked:
         * a, b"; an empty array leaves the text ending after the colon, and a null aText or fields
         * throws NullPointerException.
         */
        private AbstractNote(String aText, String[] fields) {
            StringBuffer buff = new StringBuffer(aText);
            buff.append(" The following Fields were checked: ");
            for (int i = 0; i < fields.length; i++) {
                if (i != 0) {
                    buff.append(", ");
                }
                buff.append(fields[i]);
            }
            myText = buff.toString();
        }

        public String getText() {
            return myText;
        }
    }

    class IMPL extends AbstractNote implements INote {
        public IMPL(String aText) {
            super(aText);
        }

        public IMPL(String aText, String[] fields) {
            super(aText, fields);
        }

        public int getCode() {
            return 1;
        }
    }

    class NOTIMPL extends AbstractNote implements INote {
        public NOTIMPL(String aText) {
            super(aText);
        }

        public NOTIMPL(String aText, String[] fields) {
            super(aText, fields);
        }

        public int getCode() {
            return -1;
        }
    }

    class UNDEFINED extends AbstractNote implements INote {
        public UNDEFINED(String aText) {
            super(aText);
        }

        public UNDEFINED(String aText, String[] fields) {
            super(aText, fields);
        }

        public int getCode() {
            return 0;
        }
    }
}
