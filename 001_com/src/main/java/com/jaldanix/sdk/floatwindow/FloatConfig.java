/*
 * Immutable snapshot of how the float window starts: its docking side, its vertical position, and
 * whether it may slide and dock. The nested Builder starts from the defaults LEFT, 0.3 and adsorb
 * movement on. Its chainable setters override those defaults before build copies them into a
 * FloatConfig, which FloatController.open reads.
 */
package com.jaldanix.sdk.floatwindow;

public class FloatConfig {
    private final AbstractFloatView.Direction direction;
    /**
     * A fraction of the screen height. FloatView multiplies it by the height, so 0.3 on a 2000 px
     * screen starts at y 600.
     */
    private final float directionY;
    private final boolean mCanAdsorbMove;

    private FloatConfig(Builder builder) {
        this.direction = builder.direction;
        this.directionY = builder.directionY;
        this.mCanAdsorbMove = builder.canAdsorbMove;
    }

    public AbstractFloatView.Direction getDirection() {
        return direction;
    }

    public boolean isCanAdsorbMove() {
        return mCanAdsorbMove;
    }

    public float getDirectionY() {
        return directionY;
    }

    public static class Builder {
        private AbstractFloatView.Direction direction = AbstractFloatView.Direction.LEFT;
        private float directionY = 0.3F;
        private boolean canAdsorbMove = true;

        public Builder setDirectionY(float directionY) {
            this.directionY = directionY;
            return this;
        }

        public Builder setDirection(AbstractFloatView.Direction direction) {
            this.direction = direction;
            return this;
        }

        public FloatConfig build() {
            return new FloatConfig(this);
        }

        public Builder setCanAdsorbMove(boolean canAdsorbMove) {
            this.canAdsorbMove = canAdsorbMove;
            return this;
        }
    }
}
