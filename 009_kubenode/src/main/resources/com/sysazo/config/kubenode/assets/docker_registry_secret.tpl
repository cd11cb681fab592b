apiVersion: v1
kind: Secret
type: kubernetes.io/dockerconfigjson
metadata:
  name: docker-registry-secret
data:
  .dockerconfigjson: %%ENCODED_JSON%%
