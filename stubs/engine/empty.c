/* Stand-in: an empty library. UctSvcApi loads twelve libraries of the closed engine; all but
 * libuctawp4 (stubs/engine/engine.c) are this file under their names, holding nothing. */
