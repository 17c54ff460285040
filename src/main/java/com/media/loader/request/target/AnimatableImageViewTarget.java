/*
 * Subclasses only supply setResource; this class handles every target callback and Glide's load
 * lifecycle for them. It remembers the Animatable currently shown, stops it when the load is
 * cleared, and stops or restarts it in onStop and onStart. Loading, failure and clear states go
 * through applyResource(null) and then showDrawable, so the subclass resets first and the given
 * drawable is what stays in the view. As a Transition.ViewAdapter, it lets a transition read and
 * replace the view's drawable through getCurrentDrawable and setDrawable.
 */
package com.media.loader.request.target;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * A base target that shows resources in an {@link ImageView} and starts them when they are
 * {@link Animatable}.
 */
public abstract class AnimatableImageViewTarget<Z> extends ViewTarget<ImageView, Z> implements Transition.ViewAdapter {

  /**
   * The resource last shown if it was Animatable, otherwise null; it is used to stop or restart
   * the animation with the lifecycle.
   */
  private Animatable animatable;

  public AnimatableImageViewTarget(ImageView view) {
    super(view);
  }

  protected abstract void setResource(Z resource);

  /**
   * Sets the given resource on the view using {@link #setResource(Object)} and starts the
   * {@link android.graphics.drawable.Animatable} if necessary.
   */
  private void applyResource(Z resource) {
    setResource(resource);
    startIfAnimatable(resource);
  }

  private void startIfAnimatable(Z resource) {
    if (resource instanceof Animatable) {
      animatable = (Animatable) resource;
      animatable.start();
    } else {
      animatable = null;
    }
  }

  @Override public Drawable getCurrentDrawable() {
    return this.view.getDrawable();
  }

  /**
   * Called by transitions; applyResource(null) clears the subclass state, then the drawable is set
   * again so it wins over whatever setResource(null) left in the view.
   */
  @Override public void setDrawable(Drawable drawable) {
    this.view.setImageDrawable(drawable);
    applyResource(null);
    showDrawable(drawable);
  }

  @Override public void onResourceReady(Z resource, Transition<? super Z> transition) {
    // When the transition returns true it has already placed the resource in the view, so only the
    // animation still needs starting.
    if (transition == null || !transition.transition(resource, this)) {
      applyResource(resource);
    } else {
      startIfAnimatable(resource);
    }
  }

  @Override public void onLoadStarted(Drawable placeholder) {
    super.onLoadStarted(placeholder);
    applyResource(null);
    showDrawable(placeholder);
  }

  @Override public void onLoadFailed(Drawable errorDrawable) {
    super.onLoadFailed(errorDrawable);
    applyResource(null);
    showDrawable(errorDrawable);
  }

  @Override public void onLoadCleared(Drawable placeholder) {
    super.onLoadCleared(placeholder);
    // Stopped before applyResource(null) clears the field, which would otherwise lose the
    // reference while the animation still runs.
    if (animatable != null) {
      animatable.stop();
    }
    applyResource(null);
    showDrawable(placeholder);
  }

  public void showDrawable(Drawable drawable) {
    this.view.setImageDrawable(drawable);
  }

  @Override public void onStart() {
    if (animatable != null) {
      animatable.start();
    }
  }

  @Override public void onStop() {
    if (animatable != null) {
      animatable.stop();
    }
  }
}
