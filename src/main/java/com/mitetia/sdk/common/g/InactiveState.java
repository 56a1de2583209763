/*
 * On activity pause, moves to BackgroundState; all other events are ignored.
 */
package com.mitetia.sdk.common.g;

public class InactiveState extends LifecycleStateAdapter
{
    @Override
    public void onInactive(LifecycleContext context)
    {
        context.setState(new BackgroundState());
    }
}
