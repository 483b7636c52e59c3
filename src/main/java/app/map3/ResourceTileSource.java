package app.map3;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.oscim.c.l;
import org.oscim.h.a.a_2;

import shared.onyx.file.FileTask;

public class ResourceTileSource implements a_2
{
    private String path;

    private final String basePath;

    public ResourceTileSource(String path)
    {
        this.path = path;
        this.basePath = path;
    }

    @Override
    public void a(l tile)
    {
        if (tile.d <= 4)
        {
            this.path = "res://vec_" + tile.d + "_" + tile.b + "_" + tile.c + ".vtm";
        }
        else
        {
            this.path = basePath;
        }
    }

    @Override
    public InputStream a()
    {
        try
        {
            // Any read failure gives null instead of an exception.
            return new ByteArrayInputStream(FileTask.readAllBytes(path));
        }
        catch(Exception ex)
        {
            return null;
        }
    }

    @Override
    public void a(OutputStream out)
    {
    }

    /**
     * Always returns true; the two empty overrides do nothing.
     */
    @Override
    public boolean a(boolean request)
    {
        return true;
    }

    @Override
    public void b()
    {
    }
}
