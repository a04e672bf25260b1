package support;

/** The plug-in's shared processor state, handed to the processors when the plug-in attaches. */
public final class ProcessorState {
}
