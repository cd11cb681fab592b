/*
 * Describes an image either by document and picture id or by raw bytes held in memory. equals and
 * hashCode both use getId, so sets of pictures keep one entry per distinct id.
 */
package com.sysazo.config.core.documents;

public class Picture
{
    private String documentId;
    private String pictureId;
    private boolean inMemory;
    private byte[] bytes;

    public Picture(String documentId, String pictureId)
    {
        this.documentId = documentId;
        this.pictureId = pictureId;
        inMemory = false;
    }

    public Picture(byte[] bytes)
    {
        this.bytes = bytes;
        inMemory = true;
    }

    @Override
    public int hashCode()
    {
        return getId().hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Two pictures are equal when their ids are equal. Any non-Picture object falls back to
        // Object.equals.
        if (obj instanceof Picture)
        {
            return getId().equals(((Picture) obj).getId());
        }
        else
        {
            return super.equals(obj);
        }
    }

    /**
     * Without a document id, the picture id is returned alone. Otherwise each "*" in the document
     * id becomes "-": documentId "a*b" with pictureId "p1" gives "a-b/p1".
     */
    public String getId()
    {
        if (getDocumentId() == null)
        {
            return getPictureId();
        }

        return getDocumentId().replace("*", "-") + "/" + getPictureId();
    }

    public boolean isInMemory()
    {
        return inMemory;
    }

    public void setInMemory(boolean inMemory)
    {
        this.inMemory = inMemory;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public void setBytes(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public String getPictureId()
    {
        return pictureId;
    }

    public void setPictureId(String pictureId)
    {
        this.pictureId = pictureId;
    }
}
