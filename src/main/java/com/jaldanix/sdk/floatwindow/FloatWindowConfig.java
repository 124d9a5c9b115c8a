/*
 * Holds fixed settings for the floating window, built through Builder: the docking side, the
 * vertical position, and whether the window may move while docked. Builder defaults are LEFT, 0.3
 * and true, and every setter returns the builder so calls can be chained.
 */
package com.jaldanix.sdk.floatwindow;

import com.jaldanix.sdk.floatwindow.AbstractFloatView.Direction;

public class FloatWindowConfig{
    /**
     * 控制固定边框显示的方向
     */
	private final Direction direction;
	/**
	 * 控制drageView在Y轴的分布
	 */
	private final float directionY;
	/**
	 * 是否可以在边框上拖动
	 */
	private final boolean mCanAdsorbMove;

	/**
	 * Copies the builder's values, so changing the builder later does not affect a config already
	 * built.
	 */
	private FloatWindowConfig(Builder builder) {
		this.direction = builder.direction;
		this.directionY = builder.directionY;
		this.mCanAdsorbMove = builder.canAdsorbMove;
	}

	public Direction getDirection() {
		return direction;
	}

	public float getDirectionY() {
		return directionY;
	}

	
	public boolean isCanAdsorbMove() {
		return mCanAdsorbMove;
	}


	public static class Builder {
		private Direction direction = Direction.LEFT;
        /**
         * Fraction of the screen height; 0.3 is the default when setDirectionY is never called.
         */
        private float directionY = 0.3F;
        private boolean canAdsorbMove = true;

        public Builder() {
        }

        public FloatWindowConfig.Builder setDirection(Direction direction) {
            this.direction = direction;
            return this;
        }

        public FloatWindowConfig.Builder setDirectionY(float directionY) {
            this.directionY = directionY;
            return this;
        }

        public FloatWindowConfig.Builder setCanAdsorbMove(boolean canAdsorbMove) {
            this.canAdsorbMove = canAdsorbMove;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values.
         */
        public FloatWindowConfig build() {
            return new FloatWindowConfig(this);
        }

	}
}
