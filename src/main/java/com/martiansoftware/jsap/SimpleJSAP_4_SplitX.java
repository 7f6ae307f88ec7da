/*
 * Extends SimpleJSAP so that both parse overloads run through SimpleParser_4_SplitX, while the
 * constructors pass straight to SimpleJSAP.
 */
package com.martiansoftware.jsap;

/**
 * SimpleJSAP that parses through SimpleParser_4_SplitX.
 */
@SuppressWarnings("Deprecation")
public class SimpleJSAP_4_SplitX extends SimpleJSAP
{
    public SimpleJSAP_4_SplitX(String name, String explanation, Parameter[] parameter) throws JSAPException
    {
        super(name, explanation, parameter);
    }

    public SimpleJSAP_4_SplitX(String name, String explanation) throws JSAPException
    {
        super(name, explanation);
    }

    public SimpleJSAP_4_SplitX(String name) throws JSAPException
    {
        super(name);
    }
        
    // Tokenizes the command line and parses the tokens.
    @Override
    public JSAPResult parse(String arg)
    {
        // Tokenizing first lets the string form reuse the array overload and so the same parser.
        String[] args = CommandLineTokenizer.tokenize(arg);
        return parse(args);
    }
    
    // Parses the command-line arguments.
    @Override
    public JSAPResult parse(String[] arg)
    {
        // A new parser is built on each call from this definition and the arguments, so no parse
        // state is kept between calls.
        SimpleParser_4_SplitX p = new SimpleParser_4_SplitX(this, arg);
        return p.parse();
    }
}
