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

    public final void onEnter(byte action, Painter vehicle, DrawShape contact)
    {
    }

    public final void onLeave(byte action, Painter vehicle, DrawShape contact)
    {
    }

    public static BehaviorFactory getInstance()
    {
        return instance;
    }
}
