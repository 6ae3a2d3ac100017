package cn.com.welsavo.aifengxing.extensions

import android.animation.ValueAnimator

/**
 * What the animate* view extensions return: the running animator, or null when nothing moved.
 */
class AnimatePropsWrapper(val animator: ValueAnimator?)
