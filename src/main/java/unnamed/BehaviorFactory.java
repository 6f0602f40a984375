/*
 * Shared single instance of a MessageHandler whose enter and leave callbacks do nothing.
 */
package unnamed;

public final class BehaviorFactory
    implements MessageHandler
{

    private static BehaviorFactory instance = new BehaviorFactory();

    private BehaviorFactory()
    {
    }

    public final void onEnter(byte layer, Painter target, DrawShape shape)
    {
    }

    public final void onLeave(byte layer, Painter target, DrawShape shape)
    {
    }

    public static BehaviorFactory getInstance()
    {
        return instance;
    }
}
