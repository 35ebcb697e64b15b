/*
 * Prints one greeting line to standard output when run directly.
 */
package cn.fenrovex.agp.module.mq;

/**
 * Hello world!
 *
 */
public class App 
{
    public static void main( String[] args )
    {
        System.out.println( "Hello World!" );
    }
}
