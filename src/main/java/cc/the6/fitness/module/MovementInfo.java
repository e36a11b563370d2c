package cc.the6.fitness.module;

/**
 * The event ShoppingCart posts on the default EventBus whenever the cart changes. It carries
 * nothing: subscribers read the cart itself.
 */
public class MovementInfo {
}
