package app.compat;

public class ChainedDecorator extends DecoratorChain {

    public ChainedDecorator() {
        init();
    }

    private void init() {
// The ordering is set first, then appended in order: mode 2, default, mode 1.
setOrdering(1);
append(new ModeDecorator(2))
        .append(new DefaultDecorator()).append(new ModeDecorator(1));
    }
}
