/*
 * A thin holder: the constructor builds one Parser over the config and the arguments, and each
 * parse call delegates to that Parser.
 */
package com.martiansoftware.jsap;

/**
 * Parser of SimpleJSAP_4_SplitX. It sits in the JSAP package because JSAP's own Parser, which does
 * the work, is package-private; the arguments arrive already split by
 * CommandLineTokenizer.tokenize in SimpleJSAP_4_SplitX.
 */
public class SimpleParser_4_SplitX
{
    private final Parser parser;

    public SimpleParser_4_SplitX(JSAP config, String[] args)
    {
        // args are taken as tokens that are already split; nothing here splits them.
        parser = new Parser(config, args);
    }

    // Parses the arguments against the JSAP's parameters.
    public JSAPResult parse()
    {
        return parser.parse();
    }
}
