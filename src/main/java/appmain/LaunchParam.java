package appmain;

/**
 * Parameters of the launch argument, looked for as "name=" (run lock, proxy check url, jar host,
 * partner, app listener, jar list).
 */
enum LaunchParam
{
   /**
    * Each name is matched as "name=" in the argument; renaming a constant changes what it reads.
    */
   rl,
   pc,
   jh,
   p,
   al,
   jl
}
