/*
 * Returns a new LitProgram as the RenderProgram on every createProgram call.
 */
package app.program;

import factory.ProgramFactoryBase;
import lighting.LitProgram;
import shader.RenderProgram;

public class ProgramFactory extends ProgramFactoryBase {

    @Override
    public final RenderProgram createProgram() {
        return new LitProgram();
    }
}
