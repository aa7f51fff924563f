/*
 * Classifies the outcome of a save call with three independent flags, and every constant overrides
 * all three abstract methods. Success holds for SAVE, INSERT, UPDATE, DELETE and UNKNOWN; failure
 * holds for FAILED alone; committed holds for every constant except FAILED and CANCELLED. Because
 * the flags are independent, a constant can be neither success nor failure, as NOP, CANCELLED and
 * EVER_HANDLED are.
 */
package kd.ai.gai.flow.connector;

public enum SaveDataType {
    SAVE {
        @Override
        public boolean isSuccessType() {
            return true;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    },
    INSERT {
        @Override
        public boolean isSuccessType() {
            return true;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    },
    UPDATE {
        @Override
        public boolean isSuccessType() {
            return true;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    },
    DELETE {
        @Override
        public boolean isSuccessType() {
            return true;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    },
    /**
     * NOP is committed yet is neither success nor failure, so a caller that tests only
     * isSuccessType does not count it as a success.
     */
    NOP {
        @Override
        public boolean isSuccessType() {
            return false;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    },
    FAILED {
        @Override
        public boolean isSuccessType() {
            return false;
        }

        @Override
        public boolean isFailType() {
            return true;
        }

        @Override
        public boolean isCommitted() {
            return false;
        }
    },
    /**
     * UNKNOWN reports exactly the same flags as the four write types: success and committed, never
     * failure.
     */
    UNKNOWN {
        @Override
        public boolean isSuccessType() {
            return true;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    },
    /**
     * CANCELLED is the only constant with all three flags false; FAILED differs from it only by
     * reporting failure.
     */
    CANCELLED {
        @Override
        public boolean isSuccessType() {
            return false;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return false;
        }
    },
    /**
     * EVER_HANDLED matches NOP flag for flag: committed, but neither success nor failure.
     */
    EVER_HANDLED {
        @Override
        public boolean isSuccessType() {
            return false;
        }

        @Override
        public boolean isFailType() {
            return false;
        }

        @Override
        public boolean isCommitted() {
            return true;
        }
    }
    ;

    /**
     * The three methods are abstract, so a new constant must override each of them.
     */
    public abstract boolean isSuccessType();
    public abstract boolean isFailType();
    public abstract boolean isCommitted();
}
